/*
 * Seeds one cluster's rows in test.local under a unique name, then calls the cluster page and the
 * wizard's share step and checks each lists exactly the seeded row. The name in c keys every
 * inserted row, so the finally block deletes them all by it.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * A configured failover cluster: its page lists the configured node and access point in their views (15016, 15017), and
 * the wizard's share step lists the access point's shares (15020).
 */
class FileClusterConfigHandlerTest {

    @Test
    void clusterPageAndShareStepListTheirRows() throws Exception {
        DataLayerDb.start();
        String c = "clu" + System.nanoTime();
        try {
            // Computer with machine type 64, its share on the access point host, then the cluster
            // details; the RETURNING clause supplies the generated CLUSTER_ID read by get(0).
            String id = HandlerCall.sql("INSERT INTO ADSMComputerGeneralDetails (OBJECT_GUID, NAME, DOMAIN_NAME) VALUES ('" + c + "', 'N" + c + "', 'test.local')",
                    "INSERT INTO AUDComputerEventRead (OBJECT_GUID, MACHINE_TYPE_LONG, MESSAGE) VALUES ('" + c + "', 64, 'Fetched')",
                    "INSERT INTO ADSMShareGeneralDetails (SHARE_NAME, HOST_COMPUTER, DOMAIN_NAME, LOCATION) VALUES ('data', 'CAP" + c + "', 'test.local', '\\\\CAP" + c + "\\data')",
                    "INSERT INTO AUDClusterDetails (CLUSTER_NAME, DOMAIN_NAME) VALUES ('" + c + "', 'test.local') RETURNING CLUSTER_ID").get(0);
            // Adds the configuration row for that id and links to it the node, by the seeded
            // computer's guid, and the access point name.
            HandlerCall.sql("INSERT INTO AUDClusterConfiguration VALUES (" + id + ")",
                    "INSERT INTO AUDClusterNodeConfiguration (CLUSTER_ID, CLUSTER_NODE_NAME, OBJECT_GUID) VALUES (" + id + ", 'N" + c + "', '" + c + "')",
                    "INSERT INTO AUDClusterCAPConfiguration (CLUSTER_ID, CLUSTER_CAP_NAME) VALUES (" + id + ", 'CAP" + c + "')");
            JSONObject page = new JSONObject(HandlerCall.api("/FileClusterConfig/getClusters", "JSONString",
                    "{\"domainName\":\"test.local\",\"selectedClusterName\":\"" + c + "\",\"clusterDataInputParams\":{\"machineType\":\"64\"}}")).getJSONObject("selectedCluster");
            // Column 2 holds the name in both tables.
            assertEquals("N" + c, cell(page.getJSONObject("clusterNodeData").getJSONArray("tableDataList"), 2));
            assertEquals("CAP" + c, cell(page.getJSONObject("clusterCAPData").getJSONArray("tableDataList"), 2));
            // The share step needs the cluster's id and the chosen access point; the seeded share
            // on that host is expected in column 1.
            JSONArray shares = new JSONObject(HandlerCall.api("/FileClusterConfig/getClusterShares", "JSONString", "{\"domainName\":\"test.local\","
                    + "\"clusterConfigInputParams\":{\"clusterName\":\"" + c + "\",\"clusterId\":" + id + ",\"operation\":\"addnew\",\"machineType\":64},"
                    + "\"clusterShareConfigInputParams\":{\"selectedCAP\":\"CAP" + c + "\"}}")).getJSONArray("clusterShareData");
            assertEquals("data", cell(shares, 1));
        } finally {
            // Rows that reference the cluster or computer are deleted before the rows they point
            // to.
            HandlerCall.sql("DELETE FROM AUDClusterNodeConfiguration WHERE OBJECT_GUID = '" + c + "'",
                    "DELETE FROM AUDClusterCAPConfiguration WHERE CLUSTER_CAP_NAME = 'CAP" + c + "'",
                    "DELETE FROM AUDClusterConfiguration WHERE CLUSTER_ID IN (SELECT CLUSTER_ID FROM AUDClusterDetails WHERE CLUSTER_NAME = '" + c + "')",
                    "DELETE FROM AUDClusterDetails WHERE CLUSTER_NAME = '" + c + "'", "DELETE FROM ADSMShareGeneralDetails WHERE HOST_COMPUTER = 'CAP" + c + "'",
                    "DELETE FROM AUDComputerEventRead WHERE OBJECT_GUID = '" + c + "'", "DELETE FROM ADSMComputerGeneralDetails WHERE OBJECT_GUID = '" + c + "'");
        }
    }

    /** The cell of the only row of a listed table, by the column's index. */
    private static Object cell(JSONArray rows, int column) {
        // Fails unless the table has exactly one row, so extra rows show up as a count failure
        // instead of a wrong cell.
        assertEquals(1, rows.length());
        return rows.getJSONObject(0).getJSONArray("columnValues").getJSONObject(column).get("columnValue");
    }
}
