package com.adventnet.appmanager.server.oracle.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import testutil.CannedJdbc;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A RAC poll lists each instance behind a new local listener as a child monitor, reads the RAC's values and adds its nodes as monitors. */
class OracleRACMonitoringTest {

    @Test
    void pollListsNewInstancesReadsValuesAndAddsNodes() throws Exception {
        DataLayerDb.start();
        // Node rows may be named by the resolved host name or the bare address, so the cleanup
        // covers both.
        String node = InetAddress.getByName("127.0.0.42").getCanonicalHostName();
        String dropNode = "DELETE FROM AM_ManagedObject WHERE TYPE='Node' AND RESOURCENAME IN ('" + node + "','127.0.0.42')";
        HandlerCall.sql(dropNode);
        String[] listeners = {"inst_id", "host_name", "listenerconfigstr"};
        LinkedHashMap<String, List<Map<String, Object>>> answers = new LinkedHashMap<>();
        answers.put("name='listener_networks'", CannedJdbc.rows(new String[] {"inst_id", "value"}, new Object[] {2, "((ADDRESS=(PROTOCOL=TCP)(HOST=10.0.0.6)(PORT=1521)))"}));
        answers.put("TYPE='LOCAL LISTENER')b", CannedJdbc.rows(listeners,
                new Object[] {1, "127.0.0.42", "(ADDRESS=(PROTOCOL=TCP)(HOST=10.0.0.5)(PORT=1522))"},
                new Object[] {2, "127.0.0.42", "(ADDRESS=(PROTOCOL=TCP)(HOST=10.0.0.6)(PORT=1521))"}));
        answers.put("count(inst_id)", CannedJdbc.rows(new String[] {"NodeCount"}, new Object[] {2}));
        Properties props = new Properties();
        props.setProperty("resourceid", "10000001");
        props.setProperty("resourcename", "rac1");
        props.setProperty("instance", "orcl");
        props.setProperty("port", "1521");
        props.setProperty("discoverOracleRACNodes", "true");
        // The connection is not a String, so it goes in with put rather than setProperty.
        props.put("Connection", CannedJdbc.connection(answers));
        try {
            String data = (String) new OracleRACMonitoring().getData(props).get("toReturn");

            assertTrue(data.contains("\nrac1|10.0.0.5_orcl|10.0.0.5|") && !data.contains("10.0.0.6_orcl")
                    && data.contains("<--childresource ORACLE-DB-server ends-->\n") && data.contains("\nNodeCount=2\n"), data);
            assertEquals(List.of("1"), HandlerCall.sql("SELECT COUNT(*) FROM AM_ManagedObject WHERE TYPE='Node' AND RESOURCENAME='" + node + "'"));
        } finally {
            HandlerCall.sql(dropNode);
        }
    }
}
