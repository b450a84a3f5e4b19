/*
 * Checks that a configuration-defined monitor is set up from a credential. It creates a throwaway
 * monitor type with its own AM_ARGS_<id> table, a monitor row with DCSTARTED 1, and UserName and
 * Password credential rows. It then runs PerformDataCollection with properties for a conf monitor
 * whose credential was passed. The assertions expect the args row to hold the host from the
 * properties and the user and password from the credential, and DCSTARTED to move from 1 to 2. The
 * finally block drops the table and deletes the rows.
 */
package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A discovered configuration-defined monitor is set up from its chosen credential and marked ready for collection. */
class PerformDataCollectionTest {

    @Test
    void confMonitorTakesTheCredentialsSettingsAndStartsCollection() throws Exception {
        DataLayerDb.start();
        // An id between 939000001 and 940999999 names the type, the args table, the monitor and
        // the credential all at once.
        long id = 940000000L + System.nanoTime() % 1000000;
        String type = "ConfMon" + id;
        HandlerCall.sql("INSERT INTO AM_MONITOR_TYPES (TYPEID, TYPENAME) VALUES (" + id + ", '" + type + "')",
                "CREATE TABLE AM_ARGS_" + id + " (RESOURCEID BIGINT, HOST VARCHAR(100), USERNAME VARCHAR(100), PASSWORD TEXT)",
                "INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE, DCSTARTED) VALUES (" + id + ", 'db1', 'db1', '" + type + "', 1)",
                "INSERT INTO AM_CREDENTIALMANAGER_VALUES (CREDENTIALID, ROWNAME, ROWVALUE) VALUES (" + id + ", 'UserName', 'dbuser'), (" + id + ", 'Password', 'secret')");
        try {
            Properties props = new Properties();
            // CREDENTIALTYPE names the new type and CREDENTIALID points at the two credential rows
            // inserted above.
            props.setProperty("credentialPassed", "true");
            props.setProperty("isConfMon", "true");
            props.setProperty("resID", String.valueOf(id));
            props.setProperty("CREDENTIALTYPE", type);
            props.setProperty("CREDENTIALID", String.valueOf(id));
            props.setProperty("host", "db1.local");

            new PerformDataCollection(props).run();

            // The host comes from the "host" property (db1.local), not from the monitor name db1.
            assertEquals(List.of("db1.local,dbuser,secret"), HandlerCall.sql("SELECT HOST || ',' || USERNAME || ',' || PASSWORD FROM AM_ARGS_" + id + " WHERE RESOURCEID=" + id));
            assertEquals(List.of("2"), HandlerCall.sql("SELECT DCSTARTED FROM AM_ManagedObject WHERE RESOURCEID=" + id));
        } finally {
            HandlerCall.sql("DROP TABLE IF EXISTS AM_ARGS_" + id, "DELETE FROM AM_MONITOR_TYPES WHERE TYPEID=" + id,
                    "DELETE FROM AM_ManagedObject WHERE RESOURCEID=" + id, "DELETE FROM AM_CREDENTIALMANAGER_VALUES WHERE CREDENTIALID=" + id);
        }
    }
}
