/*
 * Runs one add, update, read and delete cycle on ITOM_RELATIONSHIPS through the generic DAO, with
 * an RDBService as the caller. The refusals are checked in between. Criteria and values use
 * upper-case column names, while records read or added come back keyed by lower-case names.
 */
package com.me.apm.tpiservice.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

import testutil.DataLayerDb;

/**
 * Records of the relationship tables: a service may add, read, change and delete them; tables off the
 * lists, deletes from read-only tables and callers that are no service are refused.
 */
class TPIGenericDaoTest
{
    @BeforeAll
    static void db() throws Exception
    {
        DataLayerDb.start();
    }

    @Test
    void listedTablesOnlyAndOnlyForAService()
    {
        TPIGenericDao dao = new TPIGenericDao();
        RDBService service = new RDBService();
        Map<String, Object> added = dao.addAndFetchRecord("ITOM_RELATIONSHIPS", Map.of("PARENT_ELEMENT_ID", 912001L, "CHILD_ELEMENT_ID", 912002L), service);
        // The key generated by the add is read under its lower-case name and then used as the
        // criteria for every later call.
        Map<String, Object> id = Map.of("RELATIONSHIP_ID", added.get("relationship_id"));
        dao.updateRecord("ITOM_RELATIONSHIPS", Map.of("RELATIONSHIP_TYPE_ID", 4L), id, service);
        assertEquals(4L, dao.queryRecordWithCriteria("ITOM_RELATIONSHIPS", id, service).get(0).get("relationship_type_id"));

        // A refused read answers null rather than throwing, both for an unlisted table and for a
        // caller that isn't a service.
        assertNull(dao.queryRecordWithCriteria("AM_ManagedObject", Map.of(), service));
        assertNull(dao.queryRecordWithCriteria("ITOM_RELATIONSHIPS", id, new Object()));
        // This delete is refused without an exception. The test relies on a RELATIONSHIP_TYPE row
        // with ID 4 being present, and expects it still to be found afterwards.
        dao.deleteRecord("RELATIONSHIP_TYPE", Map.of("ID", 4L), service);
        assertEquals(1, dao.queryRecordWithCriteria("RELATIONSHIP_TYPE", Map.of("ID", 4L), service).size());

        dao.deleteRecord("ITOM_RELATIONSHIPS", id, service);
        assertEquals(0, dao.queryRecordWithCriteria("ITOM_RELATIONSHIPS", id, service).size());
    }
}
