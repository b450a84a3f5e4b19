/*
 * Runs an HTTP server on a free local port that answers the help desk's relationship-type and
 * relationship paths. It points the processor's static service fields and product id 977 at it.
 * Rows tagged with that product id or with parent element 913001 are cleared before and after all
 * tests. One test maps relationship types twice and checks there is one mapping row per matched
 * type. The other inserts a relationship, maps its two elements to configuration item ids, adds it
 * to the help desk, and checks the posted data and the stored help desk ID.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;
import com.sun.net.httpserver.HttpServer;

import testutil.DataLayerDb;

/**
 * Sync with the help desk, here a local HTTP stand-in: relationship types are mapped by display name,
 * once; a relationship the help desk lacks is added to the parent's configuration item with the mapped
 * type, and the help desk's ID for it is stored.
 */
class TPIRelationshipTypesProcessorTest
{
    private static HttpServer helpDesk;
    /**
     * Decoded query string of the last POST to the relationships path; the second test reads it to
     * see what was sent.
     */
    private static String added;

    @BeforeAll
    static void setUp() throws Exception
    {
        DataLayerDb.start();
        cleanUp();
        helpDesk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // 301 and 302 are each other's inverse. 399 points at inverse 1, which is not in the list,
        // and the first test expects rows only for 301 and 302.
        helpDesk.createContext("/api/v3/cmdb/relationship_types", x -> answer(x, "{\"relationship_types\": [{\"id\": \"301\", \"name\": \"Runs on\", \"inverse_type\": {\"id\": 302}},"
                + "{\"id\": \"302\", \"name\": \"Runs\", \"inverse_type\": {\"id\": 301}}, {\"id\": \"399\", \"name\": \"Backs up\", \"inverse_type\": {\"id\": 1}}]}"));
        helpDesk.createContext("/api/v3/cmdb/71/relationships", x -> {
            // A POST records the decoded raw query, which carries the relationship data, and
            // answers success with id 5001. Any other method gets an empty list, so the help desk
            // holds no relationship for item 71 yet.
            if ("POST".equals(x.getRequestMethod()))
            {
                added = URLDecoder.decode(x.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
                answer(x, "{\"response_status\": [{\"status\": \"success\", \"id\": \"5001\"}]}");
            }
            else
            {
                answer(x, "{\"ci_relationships\": []}");
            }
        });
        helpDesk.start();
        // These fields are static and shared by every processor instance, so setting them once
        // here covers both tests.
        TPIRelationshipProcessor.tpiService = new SDPService("http://127.0.0.1:" + helpDesk.getAddress().getPort(), "key");
        TPIRelationshipProcessor.rdbService = new RDBService();
        TPIRelationshipProcessor.integratedProductID = 977L;
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The declared length is the byte count of the UTF-8 body. Closing the exchange ends the
        // response.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @AfterAll
    static void tearDown() throws Exception
    {
        helpDesk.stop(0);
        cleanUp();
    }

    private static void cleanUp() throws Exception
    {
        // Runs before the tests and again after them, so leftovers from an earlier run cannot
        // affect the expected rows.
        AMConnectionPool.executeUpdateStmt("DELETE FROM TPI_RELATIONSHIP_TYPE_MAPPING WHERE TPI_ID=977");
        AMConnectionPool.executeUpdateStmt("DELETE FROM TPI_RELATIONSHIP_MAPPING WHERE TPI_ID=977");
        AMConnectionPool.executeUpdateStmt("DELETE FROM ITOM_RELATIONSHIPS WHERE PARENT_ELEMENT_ID=913001");
    }

    @Test
    void typesAreMappedByDisplayNameOnce() throws Exception
    {
        new TPIRelationshipTypesProcessor().connectionTypeMapping(Map.entry("SDPOP", 977L));
        // The second call must add nothing: the expected text holds exactly two rows. Worked:
        // local type 3 maps to 301 with inverse 302, and type 4 maps to 302 with inverse 301. Rows
        // are ordered by the joined text, and each is followed by the space that rows() adds.
        new TPIRelationshipTypesProcessor().connectionTypeMapping(Map.entry("SDPOP", 977L));
        assertEquals("3=301/302 4=302/301 ", rows("SELECT OPM_RELATIONSHIP_TYPE_ID || '=' || TPI_RELATIONSHIP_TYPE_ID || '/' || TPI_INVERSE_TYPE_ID "
                + "FROM TPI_RELATIONSHIP_TYPE_MAPPING WHERE TPI_ID=977 ORDER BY 1"));
    }

    @Test
    void missingRelationshipIsAddedAndItsIdStored() throws Exception
    {
        new TPIRelationshipTypesProcessor().connectionTypeMapping(Map.entry("SDPOP", 977L));
        // RETURNING hands back the generated relationship id, which is used as the key of the map
        // passed below.
        ResultSet rs = AMConnectionPool.executeQueryStmt("INSERT INTO ITOM_RELATIONSHIPS (PARENT_ELEMENT_ID, CHILD_ELEMENT_ID, RELATIONSHIP_TYPE_ID) VALUES (913001, 913002, 4) RETURNING RELATIONSHIP_ID");
        rs.next();
        long relationshipId = rs.getLong(1);
        AMConnectionPool.closeStatement(rs);
        // Parent 913001 maps to item 71, matching the /cmdb/71/relationships path on the server;
        // child 913002 maps to item 72.
        TPIRelationshipProcessor.elementIDvsCIID.put(913001L, 71L);
        TPIRelationshipProcessor.elementIDvsCIID.put(913002L, 72L);

        new TPIRelationshipTypesProcessor().addRelationshipstoTPI(Map.of(relationshipId, 4L), Map.entry("SDPOP", 977L));
        // Local type 4 was mapped to 302 by the call at the top of this test, so the posted data
        // carries 302 as the type and 72 as the child.
        assertTrue(added.contains("\"child_ci\":{\"id\":72}") && added.contains("\"type\":{\"id\":\"302\"}"), added);
        // Pairs the local relationship id with the 5001 returned by the server.
        assertEquals(relationshipId + "=5001 ", rows("SELECT OPM_RELATIONSHIP_ID || '=' || TPI_RELATIONSHIP_ID FROM TPI_RELATIONSHIP_MAPPING WHERE TPI_ID=977"));
    }

    /**
     * Joins the first column of every row, each followed by one space, and closes the statement
     * afterwards.
     */
    private static String rows(String query) throws Exception
    {
        StringBuilder rows = new StringBuilder();
        ResultSet rs = AMConnectionPool.executeQueryStmt(query);
        while (rs.next())
        {
            rows.append(rs.getString(1)).append(' ');
        }
        AMConnectionPool.closeStatement(rs);
        return rows.toString();
    }
}
