/*
 * Checks that a type's predefined actions become the action mappings of monitor 970001 of type
 * TestOS, replacing older ones. The setup links attribute 97001 to 97002 through AM_RCAMAPPER,
 * adds three predefined actions and one older mapping for 97002 (severity 1, action 9). After
 * applyPredefinedActions only 97001 and 97002 are mapped: 97002 now has severity 4 and action 5,
 * and 97003, which has no RCA link, is left out. The rows are cleared before seeding rather than
 * after, so a rerun starts clean.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;

import testutil.DataLayerDb;

/** Predefined actions of a monitor type become the action mappings of a new monitor, replacing older ones. */
class AMPredefinedActionConfigurationTest
{
    /**
     * Fixed resource id; it fits an int, which the test needs because it casts it when applying
     * the actions.
     */
    private static final long RES = 970001L;

    @BeforeAll
    static void database() throws Exception
    {
        DataLayerDb.start();
        // Runs before the seed so a second run does not hit duplicate keys on the fixed ids.
        String[] clean = {"DELETE FROM AM_ManagedObject WHERE RESOURCEID=" + RES,
                "DELETE FROM AM_PredefinedAction WHERE RESOURCETYPE='TestOS'",
                "DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID=" + RES,
                "DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID=" + RES,
                "DELETE FROM AM_ATTRIBUTEACTIONSTATUS WHERE RESOURCEID=" + RES,
                "DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN (97001, 97002, 97003)"};
        for (String q : clean)
        {
            AMConnectionPool.executeUpdateStmt(q);
        }
        String[] seed = {"INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE) VALUES (" + RES + ", 'db-7', 'db-7', 'TestOS')",
                // 97001 is the health attribute (type 2), 97002 a plain one, 97003 has no RCA link to the monitor.
                "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME) VALUES (97001, 'TestOS', 'Health', 2, 'Health')",
                "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME) VALUES (97002, 'TestOS', 'CPU', 0, 'CPU')",
                "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME) VALUES (97003, 'TestOS', 'Disk', 0, 'Disk')",
                "INSERT INTO AM_RCAMAPPER VALUES (" + RES + ", 97001, " + RES + ", 97002)",
                "INSERT INTO AM_PredefinedAction (ID, RESOURCETYPE, ATTRIBUTEID, SEVERITY, ACTIONID) VALUES (0, 'TestOS', 97001, 1, 6)",
                "INSERT INTO AM_PredefinedAction (ID, RESOURCETYPE, ATTRIBUTEID, SEVERITY, ACTIONID) VALUES (0, 'TestOS', 97002, 4, 5)",
                "INSERT INTO AM_PredefinedAction (ID, RESOURCETYPE, ATTRIBUTEID, SEVERITY, ACTIONID) VALUES (0, 'TestOS', 97003, 1, 7)",
                // An older mapping of the CPU attribute that the predefined one replaces.
                "INSERT INTO AM_ATTRIBUTEACTIONMAPPER (ID, ATTRIBUTE, SEVERITY, ACTIONID) VALUES (" + RES + ", 97002, 1, 9)"};
        for (String q : seed)
        {
            AMConnectionPool.executeUpdateStmt(q);
        }
    }

    /**
     * Reads the first three columns of each row joined with '/', for example 97001/1/6, so the
     * query must select at least three columns. The result set is closed in finally even if
     * reading fails.
     */
    private static List<String> rows(String query) throws Exception
    {
        List<String> rows = new ArrayList<>();
        ResultSet rs = AMConnectionPool.executeQueryStmt(query);
        try
        {
            while (rs.next())
            {
                rows.add(rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getString(3));
            }
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return rows;
    }

    @Test
    void predefinedActionsReplaceTheMonitorsMappings() throws Exception
    {
        AMPredefinedActionConfiguration.applyPredefinedActions((int) RES);

        // Sorting by ATTRIBUTE fixes the order of the list, so 97001 comes before 97002.
        assertEquals(List.of("97001/1/6", "97002/4/5"),
                rows("SELECT ATTRIBUTE, SEVERITY, ACTIONID FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID=" + RES + " ORDER BY ATTRIBUTE"));
        // The critical health action starts with a zero trigger count.
        assertEquals(List.of("97001/1/0"),
                rows("SELECT ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT FROM AM_ATTRIBUTEACTIONSTATUS WHERE RESOURCEID=" + RES));
    }
}
