/*
 * Seeds two Linux servers and an Oracle database monitor, then checks the relationships that the
 * handler singleton collects. The database's service name is linked to the first server's host
 * name, and that server has two MAC addresses. The second server has no MAC address but is set as
 * the database's parent in the parent-child table, so it must still not appear as a parent. The
 * same cleanUp runs before seeding and after all tests.
 */
package com.me.apm.tpiservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMRelationship;

import testutil.DataLayerDb;

/**
 * Relationships for the help desk: a database monitor whose service targets a server monitor runs on
 * it; the server is known by its MAC addresses, the database by its host name; a server without a
 * MAC address is left out.
 */
class RDBHandlerTest
{
    @BeforeAll
    static void data() throws Exception
    {
        DataLayerDb.start();
        // Clearing first removes rows left by a run that stopped before @AfterAll, so the inserts
        // below start from a known state.
        cleanUp();
        // ON CONFLICT DO NOTHING lets this insert pass when the shared database already holds
        // these resource types. cleanUp leaves them in place.
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ManagedResourceType (RESOURCETYPE, RESOURCEGROUP, SUBGROUP) VALUES ('Linux', 'SYS', 'Linux'), "
                + "('ORACLE-DB-server', 'DBS', 'ORACLE-DB-server') ON CONFLICT DO NOTHING");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE) VALUES (911001, 'localhost', 'srv', 'Linux'), "
                + "(911002, 'h11ora', 'ora', 'ORACLE-DB-server'), (911003, 'h11nomac', 'srv2', 'Linux')");
        // The service's target 'localhost' is the resource name of server 911001. This name match
        // is the link that makes database 911002 run on that server.
        AMConnectionPool.executeUpdateStmt("INSERT INTO InetService (NAME, TARGETNAME) VALUES ('h11ora', 'localhost')");
        // Only 911001 gets MAC addresses. 911003 has none, which is what keeps it out of the
        // result.
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SERVER_MACADDRESS VALUES (911001, 'aa:01'), (911001, 'aa:02')");
        // Puts 911003 above the database in the parent-child table. The last assertion proves that
        // this mapping alone doesn't make a MAC-less server a parent.
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PARENTCHILDMAPPER VALUES (911003, 911002)");
    }

    @AfterAll
    static void cleanUp() throws Exception
    {
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ManagedObject WHERE RESOURCEID IN (911001, 911002, 911003)");
        AMConnectionPool.executeUpdateStmt("DELETE FROM InetService WHERE NAME='h11ora'");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID=911003");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SERVER_MACADDRESS WHERE RESOURCEID IN (911001, 911003)");
    }

    @Test
    @SuppressWarnings("unchecked")
    void databaseRunsOnItsServer()
    {
        // The cast restores the map's element types. The unchecked warning it raises is suppressed
        // on the method.
        Map<RDBConstants.ITOMModule, List<ITOMRelationship>> relationships =
                (Map<RDBConstants.ITOMModule, List<ITOMRelationship>>) RDBHandler.getInstance().collectRelationships();
        // Picks, among the ITOM_APM_CONF_APPS relationships, the one whose child is database
        // 911002. orElseThrow fails the test if there is none.
        ITOMRelationship runs = relationships.get(RDBConstants.ITOMModule.ITOM_APM_CONF_APPS).stream()
                .filter(r -> "911002".equals(r.getChild().getUniqueId())).findFirst().orElseThrow();
        assertEquals("911001", runs.getParent().getUniqueId());
        // The parent is named by its set of MAC addresses, so the order of the two addresses
        // doesn't matter.
        assertEquals(Set.of("aa:01", "aa:02"), runs.getParent().getNames());
        assertEquals(RDBConstants.ElementCategory.Database, runs.getChild().getCategory());
        assertEquals(RDBConstants.ITOMRelationshipType.RUNS, runs.getRelationshipType());
        // Searches every module's list, not just ITOM_APM_CONF_APPS, for a relationship with
        // 911003 as parent.
        assertTrue(relationships.values().stream().flatMap(List::stream).noneMatch(r -> "911003".equals(r.getParent().getUniqueId())));
    }
}
