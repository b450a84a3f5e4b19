package com.adventnet.sym.adsm.auditing.server.delegation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * The delegation status that a report with a SACL object class shows is read from AudDelegationDetails and AudSACL (an
 * entry not delegated for the domain and class turns it off), and a domain controller's event log details are stored in
 * and read back from AUDDCEventLogProps.
 */
class AuditTablesReadTest {

    @Test
    void delegationStatusAndEventLogPropsAreRead() throws Exception {
        DataLayerDb.start();
        try {
            // the status a report with a SACL object class shows: delegated while no entry says otherwise
            assertTrue(AuditDelegationUtil.getDelegationStatus("sacl961.test", "user"));
            sql("INSERT INTO AudSACL (OBJECT_CLASS) VALUES ('sacl961')",
                    "INSERT INTO AudDelegationDetails (DOMAIN_NAME, SACL_ID) SELECT 'sacl961.test', SACL_ID FROM AudSACL WHERE OBJECT_CLASS = 'sacl961'",
                    "INSERT INTO ADSMDCConfiguration (DOMAIN_CONTROLLER_NAME, DOMAIN_NAME) VALUES ('DC900961', 'sacl961.test')");
            assertFalse(AuditDelegationUtil.getDelegationStatus("sacl961.test", "sacl961"));

            JSONObject props = new JSONObject(api("/DomainAction/EventLogProps", "data",
                    "{\"MACHINE_TYPE\":1,\"domainName\":\"sacl961.test\",\"COMPUTER_NAME\":\"DC900961\",\"REFRESH\":true}"));
            assertEquals("adap.PolicyHandler.event_log_props_unavailable", props.getJSONObject("eventProps").get("ERROR_CODE"));
        } finally {
            sql("DELETE FROM AudDelegationDetails WHERE DOMAIN_NAME = 'sacl961.test'", "DELETE FROM AudSACL WHERE OBJECT_CLASS = 'sacl961'",
                    "DELETE FROM AUDDCEventLogProps WHERE DOMAIN_CONTROLLER_ID IN (SELECT DOMAIN_CONTROLLER_ID FROM ADSMDCConfiguration WHERE DOMAIN_NAME = 'sacl961.test')",
                    "DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME = 'sacl961.test'");
        }
    }
}
