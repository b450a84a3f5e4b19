/*
 * Feeds MsSQLLogShippingDataCollection a canned JDBC connection and runs one collection the way
 * poll does: primary details, secondary details, the combined pairs, then removal of pairs no
 * longer reported. The first test polls once with a primary database and its pair, then again with
 * empty results, checking the stored rows each time. The second adds a pattern threshold on
 * attribute 3860 and checks the alert raised for that attribute.
 */
package com.adventnet.appmanager.server.mssql.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testutil.CannedJdbc;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A poll of a SQL Server stores its log-shipped databases, drops them once the server no longer reports them, and alarms on their status. */
class MsSQLLogShippingDataCollectionTest {

    /**
     * Column names of the canned primary-status rows; the values in each test follow this order.
     */
    private static final String[] PRIMARY = {"primary_database", "monitor_server", "agent_type", "session_status", "time"};
    private static final String[] PAIRS = {"primary_db", "primary_server", "secondary_db", "secondary_server", "Role", "monitor_server"};

    @Test
    void pairsAreStoredAndDroppedWhenGone() throws Exception {
        DataLayerDb.start();
        // IDs fall between 700000 and 799999, drawn from nanoTime so runs do not share rows.
        int id = 700000 + (int) (System.nanoTime() % 100000);
        try {
            poll(id, CannedJdbc.rows(PRIMARY, new Object[] {"salesdb", "MON1", 0, 2, 45}),
                    CannedJdbc.rows(PAIRS, new Object[] {"salesdb", "SQL1", "salesdb_dr", "SQL2", "Primary", "-"}));
            // The stored row keeps the database name, session_status 2 as STATUS and time 45 as
            // TIMESINCEBACKUP.
            assertEquals(List.of("salesdb|2|45"), HandlerCall.sql("SELECT DBNAME||'|'||STATUS||'|'||TIMESINCEBACKUP FROM AM_MSSQL_LOGSHIPPING WHERE RESOURCEID=" + id));
            assertEquals(List.of("SQL2|salesdb_dr|MON1|Primary"), HandlerCall.sql("SELECT SECONDARYSERVER||'|'||SECONDARYDATABASE||'|'||MONITORSERVER||'|'||ROLE FROM AM_MSSQL_LOGSHIPPING_CONFIGURATION WHERE RESOURCEID=" + id));

            // Empty result sets on the second poll must remove both the status row and the pair
            // row.
            poll(id, CannedJdbc.rows(PRIMARY), CannedJdbc.rows(PAIRS));
            assertEquals(List.of("0|0"), HandlerCall.sql("SELECT (SELECT COUNT(*) FROM AM_MSSQL_LOGSHIPPING WHERE RESOURCEID=" + id + ")||'|'||(SELECT COUNT(*) FROM AM_MSSQL_LOGSHIPPING_CONFIGURATION WHERE RESOURCEID=" + id + ")"));
        } finally {
            HandlerCall.sql("DELETE FROM AM_MSSQL_LOGSHIPPING WHERE RESOURCEID=" + id, "DELETE FROM AM_MSSQL_LOGSHIPPING_CONFIGURATION WHERE RESOURCEID=" + id);
        }
    }

    @Test
    void errorStatusMatchingTheCriticalPatternRaisesACriticalAlarm() throws Exception {
        DataLayerDb.start();
        int id = 700000 + (int) (System.nanoTime() % 100000);
        try {
            // A threshold of type 3 with CT conditions, whose pattern values are Error, Warning
            // and Success, is mapped to attribute 3860 under the test's ID.
            HandlerCall.sql("INSERT INTO AM_THRESHOLDCONFIG (ID, TYPE, NAME, CRITICALTHRESHOLDCONDITION, WARNINGTHRESHOLDCONDITION, INFOTHRESHOLDCONDITION) VALUES (" + id + ", 3, 'ls', 'CT', 'CT', 'CT')",
                    "INSERT INTO AM_PATTERNMATCHERCONFIG (ID, CRITICALTHRESHOLDVALUE, WARNINGTHRESHOLDVALUE, INFOTHRESHOLDVALUE) VALUES (" + id + ", 'Error', 'Warning', 'Success')",
                    "INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER (ID, ATTRIBUTE, THRESHOLDCONFIGURATIONID) VALUES (" + id + ", 3860, " + id + ")");
            // A session_status of 3 is sent this time; the alert for entity id_3860 is expected
            // with severity 1.
            poll(id, CannedJdbc.rows(PRIMARY, new Object[] {"salesdb", "MON1", 0, 3, 5}),
                    CannedJdbc.rows(PAIRS, new Object[] {"salesdb", "SQL1", "salesdb_dr", "SQL2", "Primary", "-"}));
            assertEquals(List.of("1"), HandlerCall.sql("SELECT SEVERITY FROM Alert WHERE ENTITY='" + id + "_3860'"));
        } finally {
            // Cleanup removes the mapping before the pattern and threshold configurations it
            // names.
            HandlerCall.sql("DELETE FROM AM_MSSQL_LOGSHIPPING WHERE RESOURCEID=" + id, "DELETE FROM AM_MSSQL_LOGSHIPPING_CONFIGURATION WHERE RESOURCEID=" + id,
                    "DELETE FROM Alert WHERE ENTITY='" + id + "_3860'", "DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=" + id,
                    "DELETE FROM AM_PATTERNMATCHERCONFIG WHERE ID=" + id, "DELETE FROM AM_THRESHOLDCONFIG WHERE ID=" + id);
        }
    }

    /** One collection run as the collector makes it: primary, secondary, then the pairs and the clean-up. */
    private static void poll(int id, List<Map<String, Object>> primary, List<Map<String, Object>> pairs) throws Exception {
        LinkedHashMap<String, List<Map<String, Object>>> answers = new LinkedHashMap<>();
        // Keys are pieces of the collector's SQL, each paired with canned rows.
        answers.put("log_shipping_monitor_primary mp ", primary);
        answers.put(" as primary_db", pairs);
        Connection con = CannedJdbc.connection(answers);
        ResourceConfig rc = new ResourceConfig(id, "SQL1");
        MsSQLLogShippingDataCollection dc = new MsSQLLogShippingDataCollection(con, rc, System.currentTimeMillis(), new AMThresholdApplier(), false);
        // Java evaluates arguments left to right, so primary details are read before secondary
        // ones, and both results go into the pairs step.
        Map<?, ?> pairsNow = dc.insertOrUpdateLogShippingConfiguredDatabasesInSQLServer(dc.insertLogShippingConfiguredPrimaryDatabaseDetails(), dc.insertLogShippingConfiguredSecondaryDatabaseDetails());
        // The map of pairs found now decides which stored pairs are dropped.
        dc.checkAndRemoveLogShippingConfigurationfromAM(rc, pairsNow);
    }
}
